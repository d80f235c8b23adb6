/*
 * Base screen whose attached context is always wrapped in NStackBaseContext, so subclasses inherit
 * that wrapping.
 */
package com.dorrolio.economics;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import dk.taltaren.nstack.kotlin.inflater.NStackBaseContext;

public class BaseActivity extends AppCompatActivity
{
    @Override
    public void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(new NStackBaseContext(newBase));
    }
}
