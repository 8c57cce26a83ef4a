/*
 * ArrayList of DownloadTask with list metadata: a loaded flag, a title, a source id and a public
 * selectedIndex. The append methods add items in bulk and set the loaded flag from their input, so
 * the latest append decides it.
 */
package com.melnodex.oldboy.model;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends ArrayList<DownloadTask>{
	private static final long serialVersionUID = 1L;
	private boolean loaded = false;
	private String title;
	private String sourceId;
	public int selectedIndex;
	
	public void setLoaded(boolean loaded){
		this.loaded = loaded;
	}
	
	public boolean isLoaded(){
		return this.loaded;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	public String getTitle(){
		return this.title;
	}
	
	public void setSourceId(String id){
		this.sourceId = id;
	}
	
	public String getSourceId(){
		return this.sourceId;
	}
	
	public boolean isEmpty(){		
		return this.size() == 0;
	}
	
	/**
	 * A null list changes nothing, neither items nor flag.
	 */
	public void appendFrom(TaskList other){
		if(other != null){
			this.addAll(other);
			this.loaded= other.loaded;
		}
	}
	
	public void appendAll(List<DownloadTask> others, boolean loaded){
		if(others != null){
			this.addAll(others);
			this.loaded= loaded;
		}
	}
}
