/*
 * Holds one Counter row as getData and getDataCounter read it: id, content, date, id_u and remove
 * flag. The reseted list starts empty and first starts at 0, and this code sets neither of them.
 * getFirst returns first boxed as a Long.
 */
package com.minetia.counter.GlobalFunction;

import java.util.ArrayList;

public class MyMap {
	
	long time, first;
	String content;
	int id, id_u, delete;
	ArrayList<Long> reseted = new ArrayList<Long>();
	
	public MyMap(int id, String content, long time, int id_u, int delete){
		this.time = time;
		this.content = content;
		this.id = id;
		this.id_u = id_u;
		this.delete = delete;
	}
	
	public String getContent(){
		return content;
	}
	
	public int getId(){
		return id;
	}
	
	public long getTime(){
		return time;
	}
	
	public ArrayList<Long> getReseted(){
		return reseted;
	}
	
	public Long getFirst(){
	    return first;
	}
	
	public int getId_u(){
	    return id_u;
	}
	public int getDelete(){
        return delete;
    }
}
