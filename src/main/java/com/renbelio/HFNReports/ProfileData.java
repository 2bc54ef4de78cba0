package com.renbelio.HFNReports;

/**
 * One profile's item count within a TopSourceByProfileData source.
 */
public class ProfileData implements Comparable<ProfileData>
{
	Long id;
	int total = 0;

	// Higher totals sort first
	@Override
	public int compareTo(ProfileData o)
	{
		return Integer.compare(o.total, total);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Adds to the running total rather than replacing it, and the total starts at 0.
	 */
	public void addTotal(int total) {
		this.total += total;
	}
}
