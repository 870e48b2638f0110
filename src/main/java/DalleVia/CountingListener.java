/*
 * Row listener that ignores every field of each row and only counts onRow calls, which getCount
 * returns; no method resets it.
 */
package DalleVia;

class CountingListener implements RowListener {
    private int count = 0;

    public CountingListener() {}

    @Override
    public void onRow(int type, String typeName, int precision, String literalPrefix, String literalSuffix, String quoteSuffix, String nullable, int caseSensitive, int searchable, int order) {
        count++;
    }

    public int getCount() {
        return count;
    }
}
