/*
 * An ordered play queue of tasks built on TaskList, with a cursor index and a separate root task.
 * The cursor moves with next and previous, is validated by setCurrentIndex, and is shifted when
 * items are removed by id. Root-based accessors read currentTask, while getCurrent and the title
 * and task-id getters read the item at the cursor.
 */
package com.melnodex.oldboy.model;

import com.melnodex.app.log.Logger;
import com.melnodex.oldboy.e.state.PlayMode;

import java.util.List;

public class PlayList extends TaskList {
	private static final long serialVersionUID = 1L;
	/**
	 * -1 marks no selection, as after construction or when the list is empty.
	 */
	private int currentIndex;// 节目对应的播放文件顺序，从0开始
	private PlayMode playMode;
	/**
	 * Root task, independent of the list items; getSourceId, getCurrentId, getRootTask and
	 * isSameList read it.
	 */
	public DownloadTask currentTask;
	/**
	 * Reset to 0 whenever next or previous moves the cursor.
	 */
	public int repeatCount;
	
	public PlayList(DownloadTask current){
		this.currentIndex = -1;
		this.playMode = PlayMode.ORDER;
		this.currentTask = current;
	}
	
	/**
	 * Items are added before setCurrentIndex so its range check sees the final size; an
	 * out-of-range startIndex then falls back to 0, or -1 for an empty list.
	 */
	public PlayList(DownloadTask current, List<DownloadTask> tasks, int startIndex) {
		this.currentIndex = -1;
		this.playMode = PlayMode.ORDER;
		
		this.clear();
		this.currentTask = current;
		this.addAll(tasks);
		this.setCurrentIndex(startIndex);
	}

	public void setPlayMode(PlayMode mode) {
		this.playMode = mode;
	}

	public PlayMode getPlayMode(PlayMode mode) {
		return this.playMode;
	}

	@Override
	public String getSourceId(){
		if(this.currentTask == null) return "";
		return this.currentTask.title;
	}
	
	public String getCurrentTitle() {
		DownloadTask task = this.getCurrent();
		return task == null ? "" : task.title;
	}

	public int getCurrentId() {
		return this.currentTask == null ? 0 : this.currentTask.resourceId;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	/**
	 * Example: with three items, index 5 or -2 selects 0; with none, any index gives -1. The log
	 * records the requested index, not the stored one.
	 */
	public void setCurrentIndex(int index) {
		if (this.isValidIndex(index)) {
			this.currentIndex = index;
		} else {
			if(this.size() == 0){
				this.currentIndex = -1;
			}else{
				this.currentIndex = 0;
			}
		}
		Logger.debug("HistoryDataMgr", "setIndex::" + index);
	}

	private boolean isValidIndex(int index) {
		return index >= 0 && index < this.size();
	}

	public boolean hasValidIndex() {
		return this.isValidIndex(this.currentIndex);
	}

	public int getCurrentTaskId() {
		DownloadTask task = this.getCurrent();
		return task == null ? -1 : task.resourceId;
	}

	public DownloadTask getRootTask() {
		return this.currentTask;
	}

	/**
	 * Null whenever the cursor is -1 or out of range.
	 */
	public DownloadTask getCurrent() {
		return this.isValidIndex(this.currentIndex) ? this.get(this.currentIndex)  : null;
	}
	
	/**
	 * Removes only the first item with the id. The loop breaks right after remove, so the iterator
	 * is not advanced over the modified list. An item at or before the cursor shifts it back one,
	 * clamped at 0: cursor 3 with index 1 removed becomes 2.
	 */
	public void removeById(int taskId){
		if(this.size() == 0) return;
		
		int index = 0;
		for (DownloadTask task : this){
			if (task.resourceId == taskId){
				this.remove(task);
				if (index <= this.currentIndex) {
					this.currentIndex = Math.max(0, this.currentIndex - 1);
				}
				break;
			}
			index++;
		}		
	}
	
	/**
	 * Equal when root tasks share a resourceId, sizes match, and every position holds a non-null
	 * item with the same resourceId in both lists; order matters.
	 */
	public boolean isSameList(PlayList other){
		if(other != null && other.currentTask != null && other.currentTask.resourceId == this.currentTask.resourceId && this.size() == other.size() ){
			for(int index=0; index<this.size(); ++index){
				if(this.get(index) == null || other.get(index) == null || this.get(index).resourceId != other.get(index).resourceId){
					return false;
				}
			}
			return true;
		}
		
		return false;
	}

	/**
	 * All three play modes step forward and wrap: with five items, index 4 goes to 0, and the
	 * initial -1 goes to 0. An empty list returns null and leaves the cursor.
	 */
	public DownloadTask next() {
		if(this.size() == 0){
			return null;
		}
		
		switch (this.playMode) {
		case ORDER:{
			++this.currentIndex;
			this.currentIndex = this.currentIndex % this.size();
			break;
		}			
		case CIRCLE:{
			++this.currentIndex;
			this.currentIndex = this.currentIndex % this.size();
			break;
		}
		case SINGLE:{
			++this.currentIndex;
			this.currentIndex = this.currentIndex % this.size();
			break;
		}
		default:
			break;
		}
		
		this.repeatCount = 0;
		return this.get(this.currentIndex);
	}

	/**
	 * Returns null at the first item or on an empty list without moving; otherwise steps back one,
	 * e.g. index 3 of five becomes (3+5-1)%5 = 2.
	 */
	public DownloadTask previous() {
		if (this.currentIndex == 0 || this.size() == 0) {
			return null;
		}
		this.currentIndex = (this.currentIndex + this.size() - 1) % this.size();
		this.repeatCount = 0;
		return this.get(this.currentIndex);
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}

	public boolean isFirst() {
		return this.currentIndex == 0;
	}

	/**
	 * An empty list counts as being at the last item.
	 */
	public boolean isLast() {
		return this.size() == 0 || this.currentIndex == (this.size() - 1);
	}
}
