/*
 * Pairs one DataSynchronizer with one DataAdapter; updateData hands that adapter to the
 * synchronizer's importData.
 */
package user.parle;

public class DataSynchronizerImporter {
    private DataSynchronizer dataImporter;
    private DataAdapter adapterDataUpdater;
    public DataSynchronizerImporter(DataSynchronizer dataImporter, DataAdapter adapterDataUpdater) {
        this.dataImporter = dataImporter;
        this.adapterDataUpdater = adapterDataUpdater;
    }
    public void updateData(){
        dataImporter.importData(adapterDataUpdater);
    }
}
