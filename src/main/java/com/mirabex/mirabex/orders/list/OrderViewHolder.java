/*
 * Holds one row of the RecyclerView order list and fills it when bound. It sets click and
 * long-click handlers that report the bound item and its current adapter position to the listener.
 * It clears the previous highlight and applies the selection passed in, then writes the order
 * fields into the text views, reformatting the stored order date and the creation timestamp. Each
 * holder has its own date format instances, built from the app-wide patterns.
 */
package com.mirabex.mirabex.orders.list;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.orders.OrderData;
import com.google.android.material.card.MaterialCardView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.orders.data.OrderTypeInfo;

class OrderViewHolder extends RecyclerView.ViewHolder {
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat(((SimpleDateFormat) ALApp.getDateTimeFormat()).toPattern());
    SimpleDateFormat dateFormat = new SimpleDateFormat(((SimpleDateFormat) ALApp.getDateFormat()).toPattern());
    SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public OrderViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(final OrderTypeInfo item, final OrderRecyclerAdapter.OnOrderClickListener listener, boolean isSelected) {
        // The handlers are replaced on every bind and capture the item bound now. The position is
        // read when the click happens, so it reflects any moves since binding.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, item, getAdapterPosition());
            }
        });

        this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, item, getAdapterPosition());
                    // Returning true consumes the long press. With no listener, false lets the
                    // event pass on.
                    return true;
                }
                return false;
            }
        });

        // Holders are reused, so the last row's highlight is cleared before isSelected is applied.
        if (this.itemView instanceof MaterialCardView) {
            this.itemView.setActivated(false);
        }
        else {
            this.itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        if (isSelected) {
            if (this.itemView instanceof MaterialCardView) {
                this.itemView.setActivated(true);
            } else
                this.itemView.setBackgroundColor(Color.LTGRAY);
        }

        TextView tvOrderType = this.itemView.findViewById(R.id.tvOrderType);
        tvOrderType.setText(item.orderTypeName);

        TextView tvCompName = this.itemView.findViewById(R.id.tvCompName);
        tvCompName.setText(item.compName);

        TextView tvRouteName = this.itemView.findViewById(R.id.tvAddress);
        tvRouteName.setText(item.routeName);

        TextView tvPersonName = this.itemView.findViewById(R.id.tvComDirection);
        tvPersonName.setText(item.person);

        TextView tvDate = this.itemView.findViewById(R.id.tvOrderDate);
        // The phone field holds the order date, expected as yyyy-MM-dd. If it cannot be parsed, it
        // is shown as stored.
        String strOrderDate = item.phone;

        try {
            Date date = isoDateFormat.parse(strOrderDate);
            strOrderDate = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvDate.setText(strOrderDate);


        String statusText = OrderData.statusTextFor(this.itemView.getContext(), item.sortOrder);

        TextView tvStatus = this.itemView.findViewById(R.id.tvOrderStatus);
        tvStatus.setText(statusText);

        // Status codes 0, 1 and 2 set a colour. Any other code keeps the colour left from the
        // previous bind.
        switch (item.sortOrder) {
            case 0: { // Новый
                tvStatus.setTextColor(this.itemView.getContext().getResources().getColor(R.color.textColorOrderNew));
                break;
            }
            case 1: { // Собран
                tvStatus.setTextColor(this.itemView.getContext().getResources().getColor(R.color.textColorOrderReady));
                break;
            }
            case 2: { // Отправлен
                tvStatus.setTextColor(this.itemView.getContext().getResources().getColor(R.color.textColorOrderSent));
                break;
            }
        }

        TextView tvProdsQty = this.itemView.findViewById(R.id.tvProdsQty);
        tvProdsQty.setText(String.valueOf(item.sentFlag));

        // timestamp is read as epoch milliseconds and shown with the app's date-time pattern.
        Date createTime = new Date(item.timestamp);
        TextView tvCreateTime = this.itemView.findViewById(R.id.tvCreateDate);
        tvCreateTime.setText(dateTimeFormat.format(createTime));
    }
}
