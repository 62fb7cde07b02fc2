/*
 * Holds the EDGE_DIRECTION enum, DIRECTED or UNDIRECTED, nested inside Edge.
 */
package com.taldavo.graph.types;

public class Edge {

	public enum EDGE_DIRECTION {
		DIRECTED, UNDIRECTED
	}
}
