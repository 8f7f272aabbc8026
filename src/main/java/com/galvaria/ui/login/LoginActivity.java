/*
 * Hosts the login fragments and keeps at most one live instance. Each new creation finishes the
 * previous one through a static reference. On creation it starts LoginFragment with the launching
 * Intent's extras. When a fragment finishes, its result code and data become this activity's
 * result.
 */
package com.galvaria.ui.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.galvaria.R;
import com.galvaria.ui.FragmentLauncher;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.LoginFragment;

/**
 * This is the {@link android.app.Activity} which contains {@link com.galvaria.ui.fragment.BaseFragment}
 * instances when the user has not yet been logged in.
 */
public class LoginActivity extends FragmentLauncherActivity implements FragmentLauncher, FragmentManager.OnBackStackChangedListener {

  /**
   * Most recently created instance; a newer creation finishes it.
   */
  private static LoginActivity singleInstance;

  @Override
  protected int onProvideContentView() {
    return R.layout.activity_login;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (singleInstance != null) {
      singleInstance.finish();
    }
    singleInstance = this;
    showContent();
  }

  @Override
  protected int onProvideStatusBarColor() {
    return ContextCompat.getColor(this, R.color.status_red);
  }

  @Override
  protected void onDestroy() {
    // Cleared only if it still points here, so an older instance destroyed late does not wipe the
    // newer one's reference.
    if (singleInstance == this) {
      singleInstance = null;
    }
    super.onDestroy();
  }

  @Override
  protected void setFragmentTransactionTransition(FragmentTransaction t) {
    t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
  }

  @Override
  public void finishFragment(BaseFragment fragment, int result) {
    super.finishFragment(fragment, result);
    // The fragment's result data is forwarded with its code, so whoever started this activity
    // receives it.
    setResult(result, fragment.result);
  }

  // **********************************
  // Private methods
  // **********************************

  private void showContent() {
    startFragment(LoginFragment.class, getIntent().getExtras(), null, 0, false);
  }

}
