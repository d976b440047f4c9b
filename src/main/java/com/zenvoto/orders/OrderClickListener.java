/*
 * Opens the detail screen for a tapped order row. It looks up that row's order in the fragment's
 * order list by position, passes both of its ids as extras, then plays a slide-in animation.
 */
package com.zenvoto.orders;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.koops.rmeng.customer.R;
import com.zenvoto.activities.OrderDisplayAllDetailsActivity;
import com.zenvoto.model.ItemSummary;

class OrderClickListener implements AdapterView.OnItemClickListener {

    final OrderListFragment fragment;

    OrderClickListener(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes the same list the adapter was built on, so it matches the tapped row
        // while list and adapter agree.
        ItemSummary order = (ItemSummary) fragment.orders.get(position);
        Intent intent = new Intent(fragment.getSherlockActivity(), OrderDisplayAllDetailsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // "m_order_id" gets the local id and "order_id" the server id (0 when none).
        intent.putExtra("m_order_id", order.getMobileOrderId());
        intent.putExtra("order_id", order.getOrderId());

        fragment.startActivity(intent);
        fragment.getSherlockActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
}
