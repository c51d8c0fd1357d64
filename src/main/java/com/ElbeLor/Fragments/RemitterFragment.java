/*
 * Shows the current remitter's details as one block of text, read from the remitter held in
 * AppController.dataObj each time the view is created. Nothing is fetched here, so that object has
 * to be filled before this fragment is shown.
 */
package com.ElbeLor.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ElbeLor.Controller.AppController;
import com.ElbeLor.R;

public class RemitterFragment extends Fragment{
    String name,mobile,address,city,state,pincode,kycstatus,remitterDetails;
    int consumeLimit,remainingLimit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remitter, container, false);

        TextView remitterView = (TextView) view.findViewById(R.id.remitterDetails);
        // getRemitter is called again for each field; the two limits are ints and print as plain
        // decimal numbers.
        name = AppController.dataObj.getRemitter().getName();
        mobile = AppController.dataObj.getRemitter().getMobile();
        address = AppController.dataObj.getRemitter().getAddress();
        city = AppController.dataObj.getRemitter().getCity();
        state = AppController.dataObj.getRemitter().getState();
        pincode = AppController.dataObj.getRemitter().getPincode();
        kycstatus = AppController.dataObj.getRemitter().getKycstatus();
        consumeLimit = AppController.dataObj.getRemitter().getConsumedlimit();
        remainingLimit = AppController.dataObj.getRemitter().getRemaininglimit();

        // Label and value pairs separated by blank lines, with Pincode placed before City; a null
        // field prints as null.
        remitterDetails = "Name : " + name + "\n\n" +
                        "Mobile : " + mobile + "\n\n" +
                        "Address : " + address + "\n\n" +
                        "Pincode : " + pincode + "\n\n" +
                        "City : " + city + "\n\n" +
                        "State : " + state + "\n\n" +
                        "Kycstatus : " + kycstatus + "\n\n" +
                        "Consume Limit : " + consumeLimit + "\n\n" +
                        "Remaining Limit : " + remainingLimit;

        remitterView.setText(remitterDetails);
        return view;
    }


}
