package com.dravivan.basePro;

/**
 * Base of the second-level screens, the ones opened from the main tabs. They share BaseActivity's
 * receivers, dialogs and keyboard helpers, and show their own title bar (TitleModule or
 * TitleSecondModule) below which the content sits.
 */
public abstract class SecondaryActivity extends BaseActivity {
}
