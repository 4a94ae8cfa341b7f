/*
 * Holds one First or Reseted row, with counter id, date, id_u and remove flag. getFirst and
 * getReseted build it, and restoreData reads it back.
 */
package com.minetia.counter.GlobalFunction;

public class IdDate {
    int id, delete, id_u;
    long date;
    
    public IdDate(int id, long date, int id_u, int delete){
        this.id = id;
        this.date = date;
        this.delete = delete;
        this.id_u =id_u;
    }
    
    public long getDate(){
        return date;
    }
    
    public int getId(){
        return id;
    }
    public int getId_u(){
        return id_u;
    }
    public int getDelete(){
        return delete;
    }
}
