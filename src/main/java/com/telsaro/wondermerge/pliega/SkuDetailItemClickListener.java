package com.telsaro.wondermerge.pliega;

import android.view.View;
import android.widget.AdapterView;

import com.buongiorno.wrapper.billing.SkuDetail;

/**
 * Marks the clicked row as selected and makes its item, cast to SkuDetail, the selected one.
 */
class SkuDetailItemClickListener
    implements AdapterView.OnItemClickListener
{

    final WonderMergePliegaAppActivity activity;

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        view.setSelected(true);
        // The cast throws if the adapter holds items of another type.
        activity.setSelectedSkuDetail((SkuDetail)parent.getItemAtPosition(position));
    }

    SkuDetailItemClickListener(WonderMergePliegaAppActivity activity)
    {
        this.activity = activity;
    }
}
