/*
 * Pairs a group id and name with an optional list of agent ids. The list stays null until
 * setAgents receives a non-null list.
 */
package com.renbelio.HFNReports;

import java.util.List;

public class Group {

	public Group(Long id, String name) {
		this.id = id;
		this.name = name;
		mListOfAgents = null;
	}

	List <Long> mListOfAgents;
	
	/**
	 * A null argument is ignored, so any list set earlier is kept.
	 */
	public void setAgents (List <Long> allAgents)
	{
		if (allAgents == null)
			return;
		
		mListOfAgents = allAgents;
	}
	public Long getId() {
		return id;
	}
	
	Long id;
	
	public String getName() {
		return name;
	}

	String name;
}
