package com.lorrolor;

// Opened from the More tab; shows its title
public class LinksActivity extends TitledActivity {
}
