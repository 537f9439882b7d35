package mitara.widget.candidate;

import android.view.View;

/**
 * CandidateInfo will be used to get the
 * such information as source String and the result strings.
 * used as the parameter to the candidate dialog.
 * */
public class CandidateInfo {

    public String mSrcText;
    // close candidate dialog when the view closed.
    public View mCloseView;
    public CandidateDialog.CandidateCallBack mCallBack;
    public String[] mUsefulResult;
    public int mShowMode;
    public int mOffsetX;
    public int mOffsetY;
    public int mGravity;
    public String mCurrSrcText;

    public CandidateInfo(View closeView, String srcText, int offsetX, int offsetY,
            CandidateDialog.CandidateCallBack callBack, int showMode,int gravity) {
        mCloseView = closeView;
        mSrcText = srcText;
        mCurrSrcText = mSrcText;
        mCallBack = callBack;
        // show mode 1 is shown as mode 2
        mShowMode = showMode == 1? 2:showMode;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mGravity = gravity;
    }

    public CandidateInfo(View closeView, String srcText, int offsetX, int offsetY,
            CandidateDialog.CandidateCallBack callBack, int showMode,int gravity,String[] usefulResult) {
        this(closeView,  srcText,  offsetX,  offsetY,callBack,showMode,gravity);
        setUsefulResult(usefulResult);
    }

    public void setUsefulResult(String[] result) {
        // An empty array is stored as null, so readers only need a null check.
        if (result != null && result.length == 0) {
            mUsefulResult = null;
        } else {
            mUsefulResult = result;
            // drop the first result when it is the same as mCurrSrcText
            if (mUsefulResult != null && mUsefulResult.length > 0 &&
                        mUsefulResult[0].equals(mCurrSrcText)) {
                // A single result equal to the source leaves nothing useful, so it becomes null.
                if (mUsefulResult.length-1 > 0) {
                    mUsefulResult = new String[mUsefulResult.length-1];
                    for (int i = 0; i < result.length - 1; i++) {
                        mUsefulResult[i] = result[i+1];
                    }
                } else {
                    mUsefulResult = null;
                }
            }
        }
    }
}
