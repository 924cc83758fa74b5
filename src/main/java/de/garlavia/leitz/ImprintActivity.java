/*
 * Shows a bundled HTML page in a WebView: the support page when the "support" extra is 1,
 * otherwise the imprint. Calling start without a value leaves support at 0, so the imprint is
 * shown.
 */
package de.garlavia.leitz;

import android.annotation.SuppressLint;
import android.support.annotation.RawRes;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@SuppressLint("Registered")
@EActivity (R.layout.activity_imprint)
public class ImprintActivity extends AppCompatActivity {

    @ViewById(R.id.web_view)
    WebView mWebView;

    @Extra("support")
    int support;

    public static void start(AppCompatActivity activity) {
        ImprintActivity_.intent(activity).start();
    }

    public static void start(AppCompatActivity activity, int support) {
        ImprintActivity_.intent(activity)
                .support(support)
                .start();
    }

    @AfterViews
    void init() {
        // Any value other than 1 selects the imprint.
        int resourceID = support == 1 ? R.raw.support : R.raw.imprint;
        mWebView.loadData(readTextFromResource(resourceID), "text/html", "UTF-8");
    }

    // Reads the raw resource line by line and joins the lines with no separator, so line breaks
    // are dropped. On an IOException it prints the stack trace and returns whatever was read so
    // far. The reader closes itself in both cases.
    private String readTextFromResource(@RawRes int resourceID) {
        String line;
        StringBuilder text = new StringBuilder();
        try (BufferedReader buffreader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resourceID)))) {
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
