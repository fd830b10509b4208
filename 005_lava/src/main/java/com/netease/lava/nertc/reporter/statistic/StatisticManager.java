/*
 * Buffers StatisticBean snapshots into two alternating sets of lists and passes one set to
 * StatisticReporter on each commit. firstUse chooses which set addStatisticBean writes to and
 * which set commit sends. commit then flips it, so beans added after a commit go to the other set.
 * Receive stats are regrouped by user id into one list per user.
 */
package com.netease.lava.nertc.reporter.statistic;

import android.util.LongSparseArray;

import java.util.ArrayList;

public class StatisticManager {
    /**
     * True selects the lists ending in 1; false selects the lists ending in 2.
     */
    private boolean firstUse = true;
    private ArrayList<StatisticSystemInfo> mSystemInfoList1;
    private ArrayList<StatisticSystemInfo> mSystemInfoList2;
    private ArrayList<StatisticTx> mTxStatsList1;
    private ArrayList<StatisticTx> mTxStatsList2;
    private LongSparseArray<ArrayList<StatisticRx>> mRxStatsList1;
    private LongSparseArray<ArrayList<StatisticRx>> mRxStatsList2;

    public StatisticManager() {
        mSystemInfoList1 = new ArrayList<>();
        mSystemInfoList2 = new ArrayList<>();
        mTxStatsList1 = new ArrayList<>();
        mTxStatsList2 = new ArrayList<>();
        mRxStatsList1 = new LongSparseArray<>();
        mRxStatsList2 = new LongSparseArray<>();
    }

    public void addStatisticBean(StatisticBean statisticBean) {
        addSystemInfo(statisticBean.getSystemInfo());
        addTxStats(statisticBean.getStatisticTx());
        addRxStats(statisticBean.getStatisticRxSparseArray());
    }

    /**
     * When both send lists are empty, it skips the report and leaves firstUse unchanged. Otherwise
     * it sends the set being filled and switches. For example, the first commit sends set 1, and
     * later adds go to set 2.
     */
    public void commit(String sessionId, long cid) {
        if (mTxStatsList1.isEmpty() && mTxStatsList2.isEmpty()) {
            return;
        }
        if (firstUse) {
            StatisticReporter.commit(sessionId, cid, mSystemInfoList1, mTxStatsList1, mRxStatsList1);
        } else {
            StatisticReporter.commit(sessionId, cid, mSystemInfoList2, mTxStatsList2, mRxStatsList2);
        }
        firstUse = !firstUse;
    }

    private void addSystemInfo(StatisticSystemInfo systemInfo) {
        if (firstUse) {
            mSystemInfoList1.add(systemInfo);
        } else {
            mSystemInfoList2.add(systemInfo);
        }
    }

    private void addTxStats(StatisticTx statisticTx) {
        if (firstUse) {
            mTxStatsList1.add(statisticTx);
        } else {
            mTxStatsList2.add(statisticTx);
        }
    }

    /**
     * Appends each user's StatisticRx to that user's list in the current set, creating the list
     * for a new id. The put stores the list back, which matters only when the list was just
     * created.
     */
    private void addRxStats(LongSparseArray<StatisticRx> rxLongSparseArray) {
        LongSparseArray<ArrayList<StatisticRx>> tmpList = firstUse ? mRxStatsList1 : mRxStatsList2;
        int len = rxLongSparseArray.size();
        for (int i = 0; i < len; i++) {
            long uid = rxLongSparseArray.keyAt(i);
            StatisticRx statisticRx = rxLongSparseArray.valueAt(i);
            ArrayList<StatisticRx> arrayList = tmpList.get(uid);
            if (arrayList == null) {
                arrayList = new ArrayList<>();
            }
            arrayList.add(statisticRx);
            tmpList.put(uid, arrayList);
        }
    }
}
