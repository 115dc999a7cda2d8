package com.lorvarex.togoapp.logograb;

import android.support.v4.app.Fragment;

public class ScanFragment extends Fragment {
}
