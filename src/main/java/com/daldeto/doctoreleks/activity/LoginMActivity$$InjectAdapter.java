/*
 * Supplies dependency injection for LoginMActivity on the Dagger 1 runtime binding API. attach
 * asks the linker for bindings of the four injected types and of the LoginActivity members.
 * getDependencies reports them all as members-injection dependencies. injectMembers then fills
 * LoginMActivity's fingerprint fields and passes the object on to the supertype binding. attach
 * must run before get or injectMembers, or the binding fields are still null.
 */
package com.daldeto.doctoreleks.activity;

import com.daldeto.doctoreleks.fingerprint.FingerprintAuthenticationDialogFragment;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.security.KeyStore;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.inject.Provider;

/**
 * A binding for members of {@code com.daldeto.doctoreleks.activity.LoginMActivity}.
 */
public final class LoginMActivity$$InjectAdapter extends Binding<LoginMActivity>
    implements Provider<LoginMActivity>, MembersInjector<LoginMActivity> {
  private Binding<FingerprintAuthenticationDialogFragment> mFragment;
  private Binding<KeyStore> mKeyStore;
  private Binding<KeyGenerator> mKeyGenerator;
  private Binding<Cipher> mCipher;
  private Binding<LoginActivity> supertype;

  public LoginMActivity$$InjectAdapter() {
    // The first key provides the instance, and the "members/" key names its field injection. false
    // marks it as not a singleton.
    super("com.daldeto.doctoreleks.activity.LoginMActivity", "members/com.daldeto.doctoreleks.activity.LoginMActivity", false, LoginMActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mFragment = (Binding<FingerprintAuthenticationDialogFragment>) linker.requestBinding("com.daldeto.doctoreleks.fingerprint.FingerprintAuthenticationDialogFragment", LoginMActivity.class, getClass().getClassLoader());
    mKeyStore = (Binding<KeyStore>) linker.requestBinding("java.security.KeyStore", LoginMActivity.class, getClass().getClassLoader());
    mKeyGenerator = (Binding<KeyGenerator>) linker.requestBinding("javax.crypto.KeyGenerator", LoginMActivity.class, getClass().getClassLoader());
    mCipher = (Binding<Cipher>) linker.requestBinding("javax.crypto.Cipher", LoginMActivity.class, getClass().getClassLoader());
    // Requests the members binding of the parent class so inherited injection, if any, runs after
    // this class's own fields.
    supertype = (Binding<LoginActivity>) linker.requestBinding("members/com.daldeto.doctoreleks.activity.LoginActivity", LoginMActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather all dependencies of the given binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mFragment);
    injectMembersBindings.add(mKeyStore);
    injectMembersBindings.add(mKeyGenerator);
    injectMembersBindings.add(mCipher);
    injectMembersBindings.add(supertype);
  }

  @Override
  public LoginMActivity get() {
    // Calls the no-argument constructor directly and then injects fields.
    LoginMActivity result = new LoginMActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LoginMActivity object) {
    object.mFragment = mFragment.get();
    object.mKeyStore = mKeyStore.get();
    object.mKeyGenerator = mKeyGenerator.get();
    object.mCipher = mCipher.get();
    // Runs last, after this class's four fields are set.
    supertype.injectMembers(object);
  }

}
