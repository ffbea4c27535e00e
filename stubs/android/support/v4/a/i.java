package android.support.v4.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the name under which the upgrade module calls the support library's Fragment:
 * each short name hands on to the support library's own step.
 */
public class i extends Fragment {

    /** The activity this fragment is attached to. */
    public final j b() {
        return (j) getActivity();
    }

    /** Builds the fragment's view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Runs when the fragment starts. */
    public void h() {
    }

    /** Runs when the fragment stops. */
    public void i() {
    }

    /** Runs when the fragment's view is destroyed. */
    public void k() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        h();
    }

    @Override
    public void onStop() {
        super.onStop();
        i();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        k();
    }
}
