/*
 * String set that lower-cases each added entry, so addresses differing only in case collapse.
 */
package net.belsavia.ehelpdesk.service;

import java.util.HashSet;

class UniqueEmailList extends HashSet<String>  {

    @Override
    public boolean add(String s) {
        return super.add(s.toLowerCase());
    }
}
