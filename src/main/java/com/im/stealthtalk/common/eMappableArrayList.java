package com.im.stealthtalk.common;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Predicate;

/**
 * A subclass of {@link java.util.ArrayList} that enables implementing mappers
 * for this list to access list items by non-indexical keys.
 *
 * <p/>
 * For an explanation on how to use this magic,
 * see {@link #NewMapper(eKeyGenerator)}.
 *
 * @param <eType> - type of list items
 */
public class eMappableArrayList<eType> extends ArrayList<eType>
{
  /**
   * Returned for keys with no record. It is never a real index.
   */
  public static final int INVALID_INDEX = -1;

  /**
   * A list of active mappers.
   */
  private final LinkedList<eMapper> mappers = new LinkedList<eMapper>();

  @Override
  public boolean add(eType item)
  {
    if (!super.add(item))
      return false;

    if (mappers.isEmpty())
      return true;

    // The new item is last, so only its record is needed. No earlier index moves.
    int pos = size() - 1;
    for (eMapper mapper : mappers)
      mapper.AddRecord(pos, item);

    return true;
  } //end add

  @Override
  public void add(int index, eType element)
  {
    super.add(index, element);

    if (mappers.isEmpty())
      return;

    for (eMapper mapper : mappers)
      {
      // Items from index onward shift right by one, so their records are rewritten before the
      // inserted item is recorded. For example, inserting X at 1 into [A,B,C] records B→2, C→3,
      // then X→1.
      for (int i = index + 1; i < size(); ++i)
        mapper.AddRecord(i, get(i));
      mapper.AddRecord(index, element);
      }
  } //end add

  @Override
  public eType set(int i, eType s)
  {
    // The old item's key is dropped before the new one is recorded, so a replacement with the same
    // key keeps its record.
    eType replaced = super.set(i, s);
    for (eMapper mapper : mappers)
      {
      mapper.RemoveRecord(replaced);
      mapper.AddRecord(i, s);
      }

    return replaced;
  } //end set

  @Override
  public eType remove(int i)
  {
    eType removed = super.remove(i);
    for (eMapper mapper : mappers)
      {
      // Items after i have shifted left, so they are re-recorded before the removed key is
      // dropped. For example, remove(0) on [A,B,C] gives B→0 and C→1, and A's record is gone. An
      // item sharing the removed item's key loses its record too.
      for (int j = i; j < size(); ++j)
        mapper.AddRecord(j, get(j));
      mapper.RemoveRecord(removed);
      } //end for

    return removed;
  } //end remove

  // ArrayList's own removal by object and in bulk bypasses remove(int), so each is routed through
  // it and the mappers follow every shift.
  @Override
  public boolean remove(Object o)
  {
    int i = indexOf(o);
    if (i < 0)
      return false;
    remove(i);
    return true;
  } //end remove

  @Override
  public boolean removeIf(Predicate<? super eType> filter)
  {
    boolean removed = false;
    for (Iterator<eType> it = iterator(); it.hasNext(); )
      if (filter.test(it.next()))
        {
        it.remove();
        removed = true;
        }
    return removed;
  } //end removeIf

  @Override
  public boolean removeAll(Collection<?> collection)
  {
    return removeIf(collection::contains);
  } //end removeAll

  @Override
  public boolean retainAll(Collection<?> collection)
  {
    return removeIf(item -> !collection.contains(item));
  } //end retainAll

  @Override
  public boolean addAll(Collection<? extends eType> collection)
    {
    // The old size is where the new items begin.
    int start = size();
    if(!super.addAll(collection))
      return false;

    // Slow is ok, as there is little purpose in mapping anything added all
    // at once - you can just iterate through what you just added anyway.
    for(; start < size(); ++start)
      {
      for(eMapper mapper : mappers)
        mapper.AddRecord(start, get(start));
      } //end for
    return true;
  } //end addAll

  @Override
  public boolean addAll(int start, Collection<? extends eType> collection)
    {
    if(!super.addAll(start, collection))
      return false;

    // Inserted items are recorded first. Then the items they pushed right are re-recorded at their
    // new positions.
    for(int i = start; i < start + collection.size(); ++i)
      {
      for(eMapper mapper : mappers)
        mapper.AddRecord(i, get(i));
      }

    for(int i = start + collection.size(); i < size(); ++i)
      {
      for(eMapper mapper : mappers)
        mapper.AddRecord(i, get(i));
      }
    return true;
  } //end addAll

  @Override
  public void clear()
  {
    // Mappers stay registered and are only emptied, so later adds are mapped again.
    super.clear();

    for (eMapper mapper : mappers)
      mapper.Clear();
  } //end clear

  /**
   * Returns a new mapper for this list. The mapper gets records for the items
   * already in the list, and the list keeps it up to date on every change.
   *
   * @param keyGenerator - the generator of keys used for access
   * @return a mapper that may be used to access this list items by keys
   * that are not necessarily list item indexes
   */
  public eMapper NewMapper(eKeyGenerator<eType> keyGenerator)
  {
    eMapper mapper = new eMapper(keyGenerator);

    // A mapper might be added at a later time, in which case prior records
    // would not be available -- so construct them from prior data:
    for (int i = 0; i < size(); ++i)
      mapper.AddRecord(i, get(i));

    // A mapper is kept for the list's lifetime and adds work to every later change.
    mappers.add(mapper);
    return mapper;
  }

  /**
   * An object of this class maintains a map:
   * list item key (see {@link eKeyGenerator}) -> its index in the list
   * Items then may be accessed by the key of that item. Removal of something
   * from the list removes it also from all its mappers.
   *
   * Additionally, a mapper is an "overlay" to the list; the list propagates
   * its changes to the mapper, see {@link #NewMapper(eKeyGenerator)}.
   *
   */
  public final class eMapper
  {
    /**
     * Used to assign keys to items (for putting into a map). A mapper must
     * declare its key generator at construction time.
     */
    private final eKeyGenerator<eType> keyGenerator;

    /**
     * Maps item keys to its original indices (only then can we access them).
     */
    private final SparseIntArray mapping = new SparseIntArray();

    private eMapper(eKeyGenerator<eType> keyGenerator)
    {
      this.keyGenerator = keyGenerator;
    } //end eMapper

    /**
     * Returns null for an unknown key.
     */
    public eType GetItemByKey(int key)
    {
      int index = mapping.get(key, INVALID_INDEX);
      return index < 0 ? null : get(index);
    } //end GetItemByKey

    public int GetIndexByKey(int key)
    {
      return mapping.get(key, INVALID_INDEX);
    } //end GetIndexByKey

    int GetItemKey(eType item)
    {
      return this.keyGenerator.GetItemKey(item);
    } //end GetItemKey

    public eType RemoveByKey(int key)
    {
      int itemIndex = GetIndexByKey(key);
      if(itemIndex == INVALID_INDEX)
        return null;

      // Goes through the list's own remove, so every mapper, this one included, is updated.
      return eMappableArrayList.this.remove(itemIndex);
    } //end RemoveByKey

    private void AddRecord(int index, eType item)
    {
      // Keys must be unique. A second item with the same key overwrites the first item's record.
      mapping.put(GetItemKey(item), index);
    } //end AddRecord

    private void RemoveRecord(eType item)
    {
      mapping.delete(GetItemKey(item));
    } //end RemoveRecord

    private void Clear()
    {
      mapping.clear();
    } //end Clear
  } //end class eMapper

  /**
   * An object implementing this interface is used to map list item keys
   * to their indices (see {@link eMapper}).
   *
   * @param <eType> - type of list items for which this "keyification" is
   * performed.
   */
  public interface eKeyGenerator<eType>
  {
    /**
     * Take a list item that needs to be used for mapping, and gimme its key.
     *
     * @param item - item whose key (the unique mapping key) you want.
     * @return a unique key associated with that item.
     */
    int GetItemKey(eType item);
  } //end eKeyGenerator
} //end class eMappableArrayList
