/*
 * Lists four set operators that a query can use to combine results.
 */
package BrivaVex;

public enum SetOperator
{
	UNION,
	UNION_ALL,
	EXCEPT,
	INTERSECT;
}
