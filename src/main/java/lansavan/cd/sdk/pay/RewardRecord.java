/*
 * Remembers which order IDs have already been rewarded, as one comma-joined string held in memory
 * and mirrored to a file. initRewardRecord must run first, because it sets the file path and loads
 * earlier IDs, and addRecord writes through save to that path.
 */
package lansavan.cd.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.Tools;

public class RewardRecord {
    private final String kRecordFileName = "temp.t";

    private String mRecordList = "";
    private String mRecordPath;

    /**
     * Return whether the order ID has been issued.
     * @return boolean.
     */
    public boolean isRewarded(String orderId){
        // An empty or null ID reports true, the same answer as an ID already recorded.
        if (TextUtils.isEmpty(orderId)){
            return true;
        }

        if (!TextUtils.isEmpty(mRecordList)){
            return mRecordList.contains(orderId);
        }
        return false;
    }

    /**
     * Add an order ID to the record.
     */
    public void addRecord(String orderId){
        if (TextUtils.isEmpty(mRecordList)){
            mRecordList = orderId;
        } else if (!mRecordList.contains(orderId)){
            // IDs are appended in order: "A" then "B" gives "A,B". An ID already found is not
            // added again, but the file is still rewritten in full.
            mRecordList += (","+orderId);
        }
        save();
    }

    /**
     * Read the previously recorded contents.
     */
    public void initRewardRecord(Context context) {
        // The parent of the files directory is the app's private data directory, so the record
        // sits beside files/ rather than inside it.
        mRecordPath = context.getFilesDir().getParent()+"/"+kRecordFileName;
        File file = new File(mRecordPath);
        try {
            if (file.exists()) {
                mRecordList = Tools.readFile(mRecordPath);
                if (Tools.isApkInDebug()){
                    LogCenter.eTest("cur rewarded info: "+mRecordList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void save() {
        LogCenter.eTest("cur recordList: "+mRecordList);
        Tools.write2FileUTF8(mRecordList, mRecordPath);
    }
}
