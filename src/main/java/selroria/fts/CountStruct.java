package selroria.fts;

import java.util.Hashtable;

/** 
 * CountStruct objects hold test case counts.
 */
public class CountStruct {
    /** hash table of tallies */
    Hashtable    mTally =         new Hashtable();
    /** count of leaf entries */
    int          mLeafCount =     0;
}
