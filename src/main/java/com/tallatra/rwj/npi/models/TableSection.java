/*
 * Holds a section name, an order number and the section's objects, with the list starting empty;
 * toString prints all three.
 */
package com.tallatra.rwj.npi.models;

import java.util.ArrayList;
import java.util.List;

public class TableSection {

  public String name;
  
  public int order;
  
  public List<Object> objects = new ArrayList<Object>();

  @Override
  public String toString() {
    return "TableSection{" +
        "name='" + name + '\'' +
        ", order='" + order + '\'' +
        ", objects=" + objects +
        '}';
  }
}
