import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil
{
	// Open RecordStore
	public static RecordStore openStore(String name)
	{
		// The RMS store
		RecordStore store = null;

		// Open RMS store
		try {
			// Passing true creates the store if it is absent. Any failure returns null instead of
			// throwing.
			store = RecordStore.openRecordStore(name, true);
		}
		catch (Exception e) {
		}
		return store;
	}

	// Close record store
	public static void closeStore(RecordStore store)
	{
		try {
			// Also called with null, and the resulting exception is swallowed.
			store.closeRecordStore();
		}
		catch (Exception e) {
		}
	}

	// Read record from RecordStore
	public static byte[] readFirstRecord(String name)
	{
		// RecordStore
		RecordStore store = null;

		// Open RecordStore
		if ((store = RecordStoreUtil.openStore(name)) != null) {
			try {
				// RMS record IDs start at 1, so this is the first record ever added. An empty
				// store ends in null.
				byte[] bytes = store.getRecord(1);
				RecordStoreUtil.closeStore(store);
				return bytes;
			}
			catch (Exception e) {
				RecordStoreUtil.closeStore(store);
			}
		}
		RecordStoreUtil.closeStore(store);
		return null;
	}

}
