/*
 * Empty subclass that inherits all of AppActivity's behavior unchanged.
 */
package com.lorvarex.togoapp;

public class HistoryController  extends AppActivity {

}
