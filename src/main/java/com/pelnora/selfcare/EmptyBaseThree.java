/*
 * Declares an abstract class that has no members of any kind.
 */
package com.pelnora.selfcare;

public abstract class EmptyBaseThree
{

}
