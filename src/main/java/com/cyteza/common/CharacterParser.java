package com.cyteza.common;

/**
 * Pinyin parser for the letter index. BrandsActivity and CityActivity only declare fields of this
 * type and never create or call it, so the class has no members.
 */
public class CharacterParser {
}
