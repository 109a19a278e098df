/*
 * Shows the help tab, a single text view filled from an HTML string resource whose links can be
 * tapped. On attach it requires the host context to implement the empty HelpInteractionListener
 * and stores 300 under the LAST_TAB setting.
 */
package com.cyroza.cubemeteo;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyroza.cubemeteo.utils.AppSettings;

public class HelpFragment extends Fragment
{
    public TextView helpText;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_cube_activity, container, false);
        helpText = (TextView) rootView.findViewById(R.id.textViewHtml);
        // Without LinkMovementMethod the links produced by Html.fromHtml would be drawn but would
        // not respond to taps.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setText(Html.fromHtml(getResources().getString(R.string.link_help)));

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The check only guards attachment, because the interface has no methods; any other host
        // fails at once with a RuntimeException.
        if (context instanceof HelpFragment.HelpInteractionListener) {
            AppSettings.getInstance().setInt("LAST_TAB", 300);
        } else {
            throw new RuntimeException(context.toString() + " must implement HelpInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty marker interface that onAttach requires the host context to implement.
     */
    public interface HelpInteractionListener {
    }
}
