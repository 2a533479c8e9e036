// Stand-in for the maker's library class edu.tau.compbio.events.DataChangeEvent: the members this program calls.
package edu.tau.compbio.events;

/**
 * Change of a data object.
 */
public class DataChangeEvent {
}
