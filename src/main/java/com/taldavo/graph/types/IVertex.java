/*
 * Declares IVertex, an interface with no methods.
 */
package com.taldavo.graph.types;

public interface IVertex {
}
