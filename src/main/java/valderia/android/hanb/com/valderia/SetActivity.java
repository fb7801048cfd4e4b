package valderia.android.hanb.com.valderia;

import a.a.d.a.d;

public class SetActivity extends d {}
