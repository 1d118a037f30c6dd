package com.lorrolor.twitter;

import com.lorrolor.TitledActivity;

// Opened from the More tab; shows its title
public class TwitterActivity extends TitledActivity {
}
