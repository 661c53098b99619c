/*
 * Contract for a source that imports data into a given DataAdapter.
 */
package user.parle;

public interface DataSynchronizer {
    public void importData(DataAdapter adapterDataUpdater);
}
