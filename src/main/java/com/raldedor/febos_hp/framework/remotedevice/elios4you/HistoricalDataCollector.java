package com.raldedor.febos_hp.framework.remotedevice.elios4you;

import com.raldedor.febos_hp.framework.data.GlobalDataSet;
import com.raldedor.febos_hp.framework.data.IDataBase;
import com.raldedor.febos_hp.framework.data.RawDataItem;
import com.raldedor.febos_hp.framework.datacollector.DataCollector;
import com.raldedor.febos_hp.framework.datacollector.ICollectionState;
import com.raldedor.febos_hp.framework.remotedevice.RemoteDevice;
import com.raldedor.febos_hp.framework.utilities.LogBridge;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * @class   HistoricalDataCollector
 *
 * @brief   Recupero dati storici per alimentare il datastore locale
 *
 */
public class HistoricalDataCollector extends DataCollector implements ICollectionState {
	
	/**
	 * The class collects, in 15-minute slots, the historical items the device holds but the local
	 * database lacks, and fetches them one contiguous group per update cycle.
	 */
	private static String TAG = "HistoricalDataCollector";

	private RemoteDevice remoteDevice;
	private IDataBase database;
	
	private boolean missingItemListReady = false;
	
	private ArrayList<ArrayList<Long>> groups;
	private long missingItemListTimeStamp = 0;
	long waitCycle = 1000;
	
	public HistoricalDataCollector(RemoteDevice remoteDevice, IDataBase database) {
		super(TAG);
		this.remoteDevice = remoteDevice;
		this.database = database;
	}

	@Override
	public void start() {
		// State is reset before super.start(); a zero timestamp forces a full rebuild on the first
		// update.
		groups = new ArrayList<ArrayList<Long>>();
		missingItemListReady = false;
		missingItemListTimeStamp = 0;

		super.start();
	}

	/**
	 * Costruisce la lista degli elementi mancanti confrontando la disponibilità nel locale database 
	 * e nel dispositivo di monitoraggio
	 */
	private void buildMissingItemList() {
		// check if we need to refresh available items list from the database and/or the remote device
		if (System.currentTimeMillis()-missingItemListTimeStamp<=1000*60*5) return;

		// Runs at most once every 5 minutes (300000 ms). While groups from the previous list
		// remain, the device is not queried again.
		HashSet<Long> availableLocalItems;
		ArrayList<Long> availableRemoteItems;

		HistoricalDataItem oldestItem;
		HistoricalDataItem latestItem;
		
		HashSet<Long> missingItems = new HashSet<Long>();
		
		missingItemListReady = false;
		
		// groups from the previous list are still pending
		if (groups.size()>0) {
			missingItemListReady = true;
			return;
		}

		missingItemListReady = false;
		
		// start building missing item list
		try {
			oldestItem = remoteDevice.getCommandHelper().getOldestHistoricalDataItem();
			latestItem = remoteDevice.getCommandHelper().getNewestHistoricalDataItem();
		} catch (ConnectException e1) {
			try {
				Thread.sleep(10000);
				return;
			} catch (InterruptedException e) {
				return;
			}
		}
		
		if (oldestItem==null||latestItem==null) {
			LogBridge.d(TAG,"Missing list: available dates are null");
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
			}			
			return;
		}
		
		// The timestamp is set before the date lists are built. If getDates returns null, the next
		// attempt waits the full 5 minutes.
		missingItemListTimeStamp = System.currentTimeMillis();
	
		// get stored dates from database
		availableLocalItems = database.getStoredDates(oldestItem.dateTimeLong, latestItem.dateTimeLong);
		// Remote slots are computed from the oldest item on a 15-minute grid. A local date counts
		// only if its stored Long equals a grid value exactly.
		availableRemoteItems = getDates(oldestItem.dateTimeLong, latestItem.dateTimeLong);

		if (availableRemoteItems==null) {
			LogBridge.d(TAG,"Missing list: available dates<> is null!");
			return;
		}
		
		// check which one are missing
		ArrayList<Long> missingItemsAsList = new ArrayList<Long>();  
		for (Long date : availableRemoteItems) {
			if(availableLocalItems.contains(date)) {
			  // local database do not need the date
			} else { 
			  // local database require the date
			  missingItems.add(date);
			  missingItemsAsList.add(date);
			}
		}
		
		missingItemListTimeStamp = System.currentTimeMillis();
		groups = getContigueGroups(missingItemsAsList);
		LogBridge.d(TAG,"Missing list, " + String.valueOf(groups.size()) + " groups created.") ;
		missingItemListReady = true;
	}
	
	/**
	 * 
	 * @param dateFrom start timestamp (msec)
	 * @param dateTo end timestamp (msec)
	 * @return list of historical range dates, one every 15 minutes, or null if the range is empty
	 */
	private static ArrayList<Long> getDates(long dateFrom, long dateTo) {
		// 900000 ms = 15 minutes. Both ends are included when they fall on the grid: 0 to 1800000
		// gives 0, 900000 and 1800000. Returns null when the range is empty or a single point.
		long interval = 900000L;
		long timeStampF;
		long timeStampT;
		
		timeStampF = dateFrom;
		timeStampT = dateTo;
		
		if (timeStampF>=timeStampT) {
			return null;
		}

		ArrayList<Long> availableDates = new ArrayList<Long>();
		
		for (long i = timeStampF; i<=timeStampT; i += interval) {
			availableDates.add(i);
		}
		
		return availableDates;
	}
	
	/**
	 * Splits sorted timestamps into runs that are 15 minutes apart, each at most 100 long.
	 * Example: 0, 900000, 2700000 gives [0, 900000] and [2700000]. Empty input gives an empty
	 * list; otherwise no group is empty.
	 */
	private ArrayList<ArrayList<Long>> getContigueGroups(ArrayList<Long> items) {
		ArrayList<ArrayList<Long>> res = new ArrayList<ArrayList<Long>>();
		if (items.size()==0) return res;
		
		ArrayList<Long> curGroup = new ArrayList<Long>();

		// Starts one step before the first item, so the first item never opens an empty group.
		Long previousItem = items.get(0)-900000L; // fake contigue
		
		// per ogni elemento della lista vado ad aggiungere
		// o a creare un nuovo gruppo di contiguiti secondo
		// i seguenti criteri:
		// - dimensione del gruppo contiguo >=100
		// - presenza di item non contiguo
		
		for (int i=0;i<items.size();i++) {
			// seleziono l'elemento considerato
			Long currentItem = items.get(i);
			
			// controllo se l'elemento considerato è contiguo al precedente
			// se è contiguo aggiungo il gruppo corrente, altrimenti
			// inizio un nuovo gruppo di contiguii
			if (currentItem!=previousItem+900000L) {
				res.add(curGroup);
				curGroup = new ArrayList<Long>();
			}
			
			// controllo se il gruppo di contiguii corrente ha raggiunto
			// la dimensione massima
			
			if (curGroup.size()>=100) {
				res.add(curGroup);
				curGroup = new ArrayList<Long>();
			}
			
			// aggiungo l'elemento corrente alla lista degli elementi
			// contigui del gruppo corrente
			curGroup.add(currentItem);
			
			previousItem = currentItem;
		}
		// appendo l'ultimo gruppo se lo stesso è diverso da null
		if (curGroup != null) {				
			res.add(curGroup);
		}
		return res;
	}

	@Override
	protected void update() {
		try {
			// Interval is 1000 ms while groups remain and 5000 ms once all are fetched.
			Thread.sleep(waitCycle);
		} catch (InterruptedException e) {
			return;
		}
		
		// fase di build della lista dei dati mancanti

		try {
			buildMissingItemList();
		} catch (Exception e) {
			try {
				// A failed rebuild is only logged; fetching continues with whatever groups are
				// left.
				LogBridge.d(TAG, "Error building missing items list: " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e1) {
				LogBridge.d(TAG, "HistoricalDataCollectorThread exception: " + e1.getMessage());
				return;
			}
		}
		
		// fase di recupero dei dati dal device

		try {
			if (!missingItemListReady) {
				// idle: waiting missing list
				GlobalDataSet.getInstance().getDataSet().addProperty("sync_active", false);
				return;
			}

			if (groups==null||groups.size()==0) {
				// dati storici aggiornati da tutto il device,
				// setto lo stato dell'operazione di synch del dataSet globale
				// e faccio ripartire il thread
				waitCycle = 5000;
				GlobalDataSet.getInstance().getDataSet().addProperty("sync_active", false);
				return;
			}
	
			// setto lo stato dell'operazione di synch del dataSet globale
			GlobalDataSet.getInstance().getDataSet().addProperty("sync_active", true);
			waitCycle = 1000;
			// Only the head group is fetched. It is requested by start timestamp and count, which
			// relies on its items being contiguous.
			ArrayList<Long> itemGroup = groups.get(0);
			if (itemGroup.size()==0) return;
			
			HistoricalDataItem[] historicalItems;
			
			try {
				LogBridge.d(TAG,"Missing list: reading group, size " + String.valueOf(itemGroup.size()) + ", " + String.valueOf(groups.size()) + " groups remaining.");
				historicalItems = remoteDevice.getCommandHelper().getContigueHistoricalData(itemGroup.get(0), itemGroup.size());
			} catch (ConnectException e) {
				// The group stays at the head and is retried on the next cycle.
				LogBridge.d(TAG,"Missing list: error getting historical data: " + e.getMessage());
				return;
			}
			
			if (historicalItems!=null) {
				// converto gli hitoricalDataItem in rawdataitem e salvo
				RawDataItem[] rawItems = new RawDataItem[historicalItems.length];
				for (int i=0;i<historicalItems.length;i++) rawItems[i] = historicalItems[i].getRawDataItem();
				
				// prepara aggiornamento database
				ArrayList<RawDataItem> validItems = new ArrayList<RawDataItem>();
				
				// controlla se gli item ricevuti erano quelli cercati,
				// in caso contrario li scarta
				
				for (int i=0;i<rawItems.length;i++) {
					RawDataItem rdi = rawItems[i];
					// Items the device returns outside the requested group are dropped rather than
					// stored.
					if (itemGroup.contains(rdi.dateTimeLong)) {
						// OK, requested item
						validItems.add(rdi);
					} else {
						LogBridge.d(TAG,"Required items not in missing list, skipped: " + String.valueOf(rdi.dateTimeLong));
					}
				}
				
				// refresh database
				rawItems = validItems.toArray(new RawDataItem[0]);
				// Consolidation runs before saving, on the filtered items only; a group whose items
				// were all dropped saves nothing and is passed over like the others.
				if (rawItems.length>0) {
					database.consolidateRawDataItems(rawItems);
					database.saveRawDataItems(rawItems);
				}
			}
			// gruppo recuperato, avanzo lungo la lista dei gruppi
			groups.remove(itemGroup);
		} catch (Exception e) {
			LogBridge.d(TAG, "HistoricalDataCollectorThread exception: " + e.getMessage());
		}
	}

	@Override
	public boolean isCollecting() {
		// True while any fetched-but-unprocessed group remains.
		if (groups==null||groups.size()==0) return false;
		return true;
	}

	@Override
	public void clear() {
	}
}
