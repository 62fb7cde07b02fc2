/*
 * Backs a list view with a flat list of rows, each either a Section label or a RowItem wrapping a
 * data object. setRows keeps the caller's list as the default, and resetList replaces the
 * displayed mRows with a fresh copy of it, so subclasses that change mRows can restore the
 * original. getItemViewType returns 1 for section rows and 0 for data rows, and subclasses branch
 * on that in getView to inflate the matching layout.
 */
package com.tallatra.rwj.npi.models;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tallatra.dao.Medicines;
import com.tallatra.dao.Trackers;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseSectionAdapter simplifies the usage of Android ListViews by adding section label items to BaseAdapter.
 */
public class BaseSectionAdapter extends BaseAdapter {

  /**
   * The parent class for section label or data item.
   */
  public static abstract class Row implements Cloneable {
  }
  
  /**
   * The section label item.
   */
  public static final class Section extends Row {
    public final String text;
    public Section(String text) {
      this.text = text;
    }
    protected Section(Section section) {
      this.text = section.text;
    }
  }

  /**
   * The data item.
   */
  public static final class RowItem extends Row {
    public final Object item;
    public <T> RowItem(T item) {
      this.item = item;
    }
    /**
     * Copies a Trackers or Medicines payload by constructing a new instance from the old one; any
     * other payload, or a null source row, gets a new plain Object in its place.
     */
    protected RowItem(RowItem rowItem) {
      if( rowItem!=null ) {
        if( rowItem.item instanceof Trackers ) {
          this.item = new Trackers((Trackers) rowItem.item);          
        } else if( rowItem.item instanceof Medicines ) {
          this.item = new Medicines((Medicines) rowItem.item);
        } else {
          // fake object
          this.item = (new Object()); 
        }
      } else {
        // fake object
        this.item = (new Object());        
      }
    }
  }

  /**
   * Rows passed to setRows, left untouched so resetList can rebuild mRows from them at any time.
   */
  protected List<Row> mDefaultRows;
  
  protected List<Row> mRows;
  
  public void setRows(List<Row> rows) {
    this.mDefaultRows = rows;
    resetList();
  }
  
  protected void resetList() {
    mRows = cloneList(mDefaultRows);
  }
  
  @Override
  public int getViewTypeCount() {
    return 2;
  }
  
  @Override
  public int getItemViewType(int position) {
    // When mRows is null, getItem returns null, which is not a Section, so the type falls to 0.
    if( getItem(position) instanceof Section )
      return 1;
    else
      return 0;
  }

  @Override
  public int getCount() {
    return mRows != null ? mRows.size() : 0;
  }
  
  @Override
  public Row getItem(int position) {
    return mRows != null ? mRows.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return convertView;
  }

  public int getSectionForPosition(int position) {
    return 1;
  }
  
  /**
   * Every row that is not a RowItem is cast to Section; a null or empty input yields an empty list
   * rather than null.
   */
  public static List<Row> cloneList(List<Row> list) {
    int capacity = (list!=null)?list.size():0;
    List<Row> newList = new ArrayList<Row>(capacity);
    if( list!=null ) {
      for (Row row : list) {
        if( row instanceof RowItem )
          newList.add(new RowItem((RowItem)row));
        else
          newList.add(new Section((Section)row));
      }
    }
    return newList;
  }
}
