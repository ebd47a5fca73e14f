/*
 * Plain record of one route stop row, filled by fromCursor, which reads each column of the
 * cursor's current row by name.
 */
package app.routestops;

import android.annotation.SuppressLint;
import android.database.Cursor;

public class RouteStopRecord
{
  public int routeId;
  public int posId;
  public int compId;
  public long logTime;
  public boolean visited;
  public Double lat;
  public Double lng;
  public Long time;
  public Double accuracy;

  @SuppressLint("Range")
  public static RouteStopRecord fromCursor(Cursor c)
  {
    RouteStopRecord r = new RouteStopRecord();
    r.routeId  = c.getInt(c.getColumnIndex("Route_id"));
    r.posId    = c.getInt(c.getColumnIndex("Pos_id"));
    r.compId   = c.getInt(c.getColumnIndex("Comp_id"));
    r.logTime  = c.getLong(c.getColumnIndex("LogTime"));
    // Visited is stored as an integer, and any non-zero value reads as true.
    r.visited  = c.getInt(c.getColumnIndex("Visited")) != 0;

    // Lat / Lng (nullable)
    if (!c.isNull(c.getColumnIndex("Lat")) && !c.isNull(c.getColumnIndex("Lng")))
    {
      r.lat = c.getDouble(c.getColumnIndex("Lat"));
      r.lng = c.getDouble(c.getColumnIndex("Lng"));
    }

    // Time, Acc
    if (!c.isNull(c.getColumnIndex("Time")))
      r.time = c.getLong(c.getColumnIndex("Time"));

    // Time and Acc are read independently, and a NULL column leaves its field null rather than
    // zero.
    if (!c.isNull(c.getColumnIndex("Acc")))
      r.accuracy = c.getDouble(c.getColumnIndex("Acc"));

    return r;
  }
}
