/*
 * Hands out numeric handle ids and maps each one to a CachedPage for a single ConnectionContext.
 * allocate builds an id from a running counter plus two flag bits. createEntry then admits it only
 * while fewer live entries share its low two bits than one of four limits set through setSeqA to
 * setSeqD, with owner.isSwapped() choosing which limit fits which bit pattern. release and
 * releaseAll drop entries and append their ids to a free list that isFree searches; nothing in
 * this class ever takes an id back off that list. The limits start at zero, so the setters must
 * run before any entry can be created.
 */
package DalleVia;

import java.util.Hashtable;
import java.util.Vector;

/** Keeps the CachedPage entries of a connection, keyed by handle id.
 *
 */
class HandleTable {
  /**
   * Entries currently in use, keyed by handle id.
   */
  private Hashtable table = new Hashtable();
  /** Counter used to build the next handle id. */
  private long nextId = 0;
  /**
   * Passed to every new CachedPage and asked isSwapped() on every limit check, so a null owner
   * makes createEntry throw a NullPointerException.
   */
  private ConnectionContext owner = null;

  /** Ids of released entries. */
  private Vector freeIds = new Vector();

  // Limits checked by isUsable(), picked by the low two bits of a handle id
  // and by owner.isSwapped().
  private long seqA;
  private long seqB;
  private long seqC;
  private long seqD;

  public HandleTable(ConnectionContext owner) { this.owner = owner; }

  /**
   * Builds a new handle id from the two flags and creates its entry.
   *
   * @param h  when false, bit 1 of the id is set.
   * @param o  when false, bit 0 of the id is set.
   * @return the new CachedPage, or null if the limit for its kind is reached.
   */
  public CachedPage allocate(boolean h, boolean o) {
    // Allocate a new CachedPage with a corresponding handle.
    long nextHandle = nextIdWithFlags(h, o);
    // The counter has already advanced when createEntry refuses the id, so a refused id is used up
    // and allocate returns null.
    return createEntry(nextHandle);
  }

  /**
   * Creates an entry for the given handle id.
   *
   * @param id  The handle id.
   * @return the newly created CachedPage object, or null if the limit for its
   *         kind is reached.
   */
  public CachedPage createEntry(long id) {
    // The new entry is not yet in the table when counting, so with a limit of 2 and two live
    // entries of the same kind, a third request returns null.
    if (!isUsable(id)) return null;
    CachedPage page = new CachedPage(owner, id);
    HashtableUtil.put(table, Long.valueOf(id), page);
    return page;
  }

  /**
   * Returns the CachedPage object.
   *
   * @param id  The handle id.
   * @return the CachedPage that has this handle id.
   */
  public CachedPage getEntry(long id) {
    // The key is boxed with Long.valueOf, as in createEntry, so equal ids find the same entry.
    return (CachedPage)HashtableUtil.get(
        table, Long.valueOf(id));
  }

  /**
   * Removes the entry with the given id and records the id as free.
   *
   * @param id  the handle id.
   */
  public void release(long id) {
    // The id is recorded as free even when no entry had it, and releasing it twice records it
    // twice.
    table.remove(Long.valueOf(id));
    // Add the id to the list of free handles.
    freeIds.add(Long.valueOf(id));
  }

  /**
   * Releases all entries, recording their ids as free.
   */
  public void releaseAll() {
    // The keys are copied into freeIds before clear(), which would otherwise discard them.
    for (HashIterator i = HashtableUtil.keys(table); i.hasNext();)
      freeIds.add(Long.valueOf(((Long)i.next())
                                     .longValue()));

    table.clear();
  }

  /**
   * Checks whether the given id has been released.
   *
   * @param id  The id to check.
   * @return <code>true</code> if the id is among the released ones.
   */
  public boolean isFree(long id) {
    // Linear scan whose cost grows with every release, because the free list is never trimmed.
    for (int i = 0; i < freeIds.size(); i++) {
      if (((Long)freeIds.get(i)).longValue() == id) return true;
    }
    return false;
  }

  public long getSeqA() { return seqA; }

  public void setSeqA(long seqA) { this.seqA = seqA; }

  public long getSeqB() { return seqB; }

  public void setSeqB(long seqB) { this.seqB = seqB; }

  public long getSeqC() { return seqC; }

  public void setSeqC(long seqC) { this.seqC = seqC; }

  public long getSeqD() { return seqD; }

  public void setSeqD(long seqD) { this.seqD = seqD; }

  /**
   * Checks that fewer entries of the id's kind are in use than its limit.
   *
   * @param id  The handle id
   * @return true if there is room for this handle id
   */
  private boolean isUsable(long id) {
    // The kind is the id's low two bits; for example, id 6 (binary 110) is kind 2.
    int kind = (int)(id & 3);
    int inUse = countTagged(kind);
    long limit = 0;

    if (kind == 0) {
      // Unswapped, kinds 0, 1, 2 and 3 use limits A, C, B and D; swapped, they use C, A, D and B,
      // so swapping exchanges A with C and B with D.
      limit = owner.isSwapped() ? getSeqC() : getSeqA();
    } else if (
      kind == 1) {
      limit = owner.isSwapped() ? getSeqA() : getSeqC();
    } else if (kind == 2) {
      limit = owner.isSwapped() ? getSeqD() : getSeqB();
    } else {
      limit = owner.isSwapped() ? getSeqB() : getSeqD();
    }
    return inUse < limit;
  }

  /**
   * Counts the entries whose id has the given low two bits.
   *
   * @param kind  the value of the low two bits.
   * @return the number of matching entries.
   */
  private int countTagged(int kind) {
    int count = 0;

    for (HashIterator iter = HashtableUtil.keys(table); iter.hasNext();) {
      long id = (
        (Long)iter.next()).longValue();
      // Only entries still in the table are counted, so released ids free up room for their kind.
      if ((id & 3) == kind) count++;
    }

    return count;
  }

  /**
   * Returns the next handle id: the counter shifted left by two, with bit 0
   * set when <code>o</code> is false and bit 1 set when <code>h</code> is
   * false.
   */
  private long nextIdWithFlags(boolean h, boolean o) {
    // Shifting by two leaves bits 0 and 1 for the flags, and the mask clears the sign bit so ids
    // stay non-negative; for example, counter 5 with h true and o false gives 20 + 1 = 21, and
    // with both false gives 23.
    long id = (nextId << 2 & Long.MAX_VALUE);

    if (!o) id++;
    if (!h) id += 2;
    nextId++;
    return id;
  }
}
