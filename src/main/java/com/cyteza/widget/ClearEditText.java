package com.cyteza.widget;

/**
 * Search box of the city screen. CityActivity only declares a field of this type and never finds
 * or uses it, so the class has no members.
 */
public class ClearEditText {
}
