package com.lorrolor;

// Opened from the More tab; shows its title
public class AboutActivity extends TitledActivity {
}
