/*
 * Declares the operations a graph storage engine offers: adding and removing vertices and edges,
 * querying edges, incident edges and neighbors, counting, clearing and printing, plus which edge
 * direction the graph uses.
 */
package com.taldavo.graph.graphs.engines;

import com.taldavo.graph.types.Edge;
import com.taldavo.graph.types.IVertex;

import java.util.Collection;

public interface IGraphRepresentation {

	public boolean addVertex(IVertex v);
	/**
	 * Edges can be added either from two endpoint vertices or as a ready Edge.
	 */
	public Edge addEdge(IVertex u, IVertex v);
	public Edge addEdge(Edge e);
	public void addAll(Collection<IVertex> vertices, Collection<Edge> edges);
	
	public boolean removeVertex(IVertex v);
	public Edge removeEdge(IVertex from, IVertex to);
	public Edge removeEdge(Edge e);
	
	public boolean isEmpty();
	
	public boolean hasEdge(IVertex u, IVertex v);
	public boolean hasEdge(Edge e);
	public boolean hasVertex(IVertex v);
	public Edge getEdge(IVertex u, IVertex v);
	
	/**
	 * Incidence is split into outgoing and incoming lists per vertex.
	 */
	public Collection<Edge> getIncidenceOutListOf(IVertex v);
	public Collection<Edge> getIncidenceInListOf(IVertex v);
	public Collection<IVertex> getNeighborsOf(IVertex v);
	
	public Collection<Edge> edges();
	public Collection<IVertex> vertices();
	
	public int numEdges();
	public int numVertices();

	/**
	 * Reports the graph's edge direction as an Edge.EDGE_DIRECTION value.
	 */
	public Edge.EDGE_DIRECTION getGraphType();
	
	public String toString();
	public void clear();
	public void print();
}
