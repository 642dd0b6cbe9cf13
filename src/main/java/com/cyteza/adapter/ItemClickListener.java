package com.cyteza.adapter;

/**
 * Owner type of DismissClickListener, which only keeps the reference and never calls it, so the
 * class has no members.
 */
class ItemClickListener {
}
