/*
 * Shows a focusable, wrap-content popup built from the popup_delete layout at the anchor view's
 * window coordinates. It dims the host activity's window while the popup is open and restores full
 * opacity when the popup is dismissed. Tapping delete_tv dismisses the popup before it calls the
 * confirm callback, so the dimming is already undone when the callback runs. The returned
 * PopupWindow lets the caller close it early, which also restores the window.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class DeletePopupHelper {

    /**
     * 显示删除弹窗
     * @param activity 调用的Activity
     * @param anchorView 锚点View（弹窗显示在该View在窗口中的位置）
     * @param deleteListener 删除点击事件回调
     * @return 弹窗实例（可用于手动关闭）
     */
    public static PopupWindow showDeletePopup(
            Activity activity,
            View anchorView,
            DeleteConfirmListener deleteListener) {

        // 1. 加载弹窗布局
        LayoutInflater inflater = LayoutInflater.from(activity);
        View popupView = inflater.inflate(R.layout.popup_delete, null, false);
        TextView deleteTv = popupView.findViewById(R.id.delete_tv);

        // 2. 创建PopupWindow（宽高自适应）
        final PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true  // 可获取焦点
        );

        // 3. 配置弹窗样式
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 透明背景
        popupWindow.setOutsideTouchable(true); // 允许点击外部关闭
        popupWindow.setTouchable(true); // 允许触摸弹窗

        // 4. 弹窗显示位置（锚点View在窗口中的位置）
        int[] anchorLocation = new int[2];
        anchorView.getLocationInWindow(anchorLocation); // 获取锚点View在窗口中的位置
        // The popup's top-left corner is placed on the anchor's top-left corner in window
        // coordinates, so the popup covers the anchor rather than appearing below it.
        int xOffset = anchorLocation[0];
        int yOffset = anchorLocation[1];

        // 5. 背景变暗（透明度0.7）
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Setting the whole window's alpha dims the activity content behind the popup; 0.7 leaves
        // it 70% opaque.
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);

        // 6. 弹窗关闭监听（恢复背景透明度）
        popupWindow.setOnDismissListener(() -> {
            // This listener runs whenever the popup is dismissed: an outside tap, the delete tap,
            // or a caller dismissing the returned instance. Each of these paths therefore returns
            // the window to full opacity.
            WindowManager.LayoutParams newLp = activity.getWindow().getAttributes();
            newLp.alpha = 1.0f;
            activity.getWindow().setAttributes(newLp);
        });

        // 7. 显示弹窗
        popupWindow.showAtLocation(
                anchorView,
                Gravity.TOP | Gravity.LEFT, // 按锚点View左上角坐标定位
                xOffset,
                yOffset
        );

        // 8. 删除点击事件：关闭弹窗+回调监听
        deleteTv.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // A null listener is accepted; the tap then only closes the popup.
            if (deleteListener != null) {
                deleteListener.onConfirm();
            }
        });

        return popupWindow;
    }

    /**
     * 删除确认回调接口
     */
    public interface DeleteConfirmListener {
        void onConfirm(); // 确认删除时回调
    }
}
