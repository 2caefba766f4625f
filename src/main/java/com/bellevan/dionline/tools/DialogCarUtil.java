/*
 * Builds and shows a cancelable card of one vehicle's details, and fills in its location line
 * later. showAlertDialog inflates the layout and sets the plate, GPS time, SIM, state, speed and
 * company texts. It then keeps the dialog and the location TextView in static fields. setLacation
 * writes into that stored view, so it needs a prior showAlertDialog call. Each new dialog replaces
 * both fields, so later setLacation calls reach only the newest card.
 */
package com.bellevan.dionline.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellevan.dionline.R;
import com.bellevan.dionline.bean.CarLocationBean_new;

public class DialogCarUtil {
    /**
     * The close icon's listener dismisses whatever dialog this field holds when the click happens,
     * not necessarily the one it was attached to.
     */
    private static AlertDialog dialog;
    private static TextView tv_lacation;

    public static AlertDialog showAlertDialog(Activity activity, CarLocationBean_new carLocationBean_new) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_car_layout, null);
        TextView carNum = (TextView) inflate.findViewById(R.id.carNum);
        TextView gpsTime = (TextView) inflate.findViewById(R.id.gpsTime);
        TextView tv_sim = (TextView) inflate.findViewById(R.id.tv_sim);
        TextView state = (TextView) inflate.findViewById(R.id.state);
        TextView tv_speed = (TextView) inflate.findViewById(R.id.tv_speed);
        TextView tv_company = (TextView) inflate.findViewById(R.id.tv_company);
        tv_lacation = (TextView) inflate.findViewById(R.id.tv_lacation);
        ImageView img_cancle = (ImageView) inflate.findViewById(R.id.img_cancle);
        carNum.setText(carLocationBean_new.getData().getLicencePlate());
        gpsTime.setText("gps时间：" + carLocationBean_new.getData().getGpsTime());
        tv_sim.setText("SIM卡：" + carLocationBean_new.getData().getSim());
        // An isOnline of 0 selects the offline label and any other value selects the online label.
        // The state string follows after a comma.
        state.setText("车辆状态：" + (carLocationBean_new.getData().getIsOnline() == 0 ? "离线" : "在线")
                + ", " + carLocationBean_new.getData().getStateStr());
        tv_speed.setText("当前速度：" + carLocationBean_new.getData().getSpeed() + "km/h");
        tv_company.setText("所属公司：" + carLocationBean_new.getData().getGroupName());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(inflate);
        builder.setCancelable(true);
        dialog = builder.create();
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        img_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static void setLacation(String lacation) {
        // Prefixes the given address with the location label. This throws NullPointerException if
        // no dialog has been built yet, because the field is still null.
        tv_lacation.setText("当前位置：" + lacation);
    }
}
