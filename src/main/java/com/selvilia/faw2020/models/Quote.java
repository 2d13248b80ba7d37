package com.selvilia.faw2020.models;

/** A quote for the header of the home list; CategoriesActivity only creates one. */
public class Quote {
}
