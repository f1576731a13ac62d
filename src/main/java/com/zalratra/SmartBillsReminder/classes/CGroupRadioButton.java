/*
 * Keeps a set of RadioButtons mutually exclusive by giving each registered button the same click
 * listener, which unchecks every registered button and then checks the clicked one. Buttons are
 * registered either directly or by id lookup under a given view, and select checks one button by
 * id through that view.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.view.View;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class CGroupRadioButton
{
    View view;
    List<RadioButton> radios = new ArrayList<RadioButton>();
    public CGroupRadioButton(RadioButton ...radios)
    {
        View v = null;
        for(RadioButton radio : radios)
        {
            this.radios.add(radio);

            radio.setOnClickListener(onClick);

            // The root view of the last button passed becomes the view that select searches by id.
            v = radio.getRootView();
        }

        this.view = v;
    }

    public void select(int resourceID)
    {
        for(RadioButton radio : radios)
           radio.setChecked(false);

        RadioButton rb = (RadioButton) view.findViewById(resourceID);
        rb.setChecked(true);
    }

    public CGroupRadioButton(View view, int ...resourceIDs)
    {
        this.view = view;

        for(int resourceID : resourceIDs)
        {
            RadioButton radio = (RadioButton)view.findViewById(resourceID);
            // Ids not found under the view are skipped and never take part in the group.
            if(radio!=null)
            {
                this.radios.add(radio);
                radio.setOnClickListener(onClick);
            }
        }
    }

    /**
     * Field initializers run before either constructor body, so this listener already exists when
     * the constructors attach it.
     */
    View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            for(RadioButton radio : radios)
                radio.setChecked(false);

            RadioButton selectedRadio = (RadioButton) v;
            selectedRadio.setChecked(true);
        }
    };
}
