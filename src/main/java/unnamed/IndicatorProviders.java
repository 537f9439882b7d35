/*
 * Declares the contract for a position indicator: createView supplies its view, and setState then
 * reports the total item count and current position.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public interface IndicatorProviders {

    interface IndicatorProvider {
        /**
         * 生成指示器视图
         *
         * @param ctx context
         * @return 生成的指示器视图
         */
        View createView(Context ctx);

        /**
         * 设置指示器当前状态
         */
        void setState(int total, int pos);

    }

}
