/*
 * Single-method callback that is handed a QueryResult through onResult.
 */
package DalleVia;

interface ResultCallback
{
	void onResult (QueryResult result);
}
