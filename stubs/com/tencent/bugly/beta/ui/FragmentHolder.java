package com.tencent.bugly.beta.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the upgrade module's dialog holder: the dialog that BetaActivity shows is kept
 * here under the key passed as its "frag" extra.
 */
public class FragmentHolder {

    public static final Map<Integer, BaseDialog> fragments = new HashMap<>();
}
