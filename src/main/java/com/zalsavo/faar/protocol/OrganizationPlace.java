/*
 * Declares OrganizationPlace, a class with no members of its own.
 */
package com.zalsavo.faar.protocol;

public class OrganizationPlace {
}
