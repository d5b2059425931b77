package si.welvevio.allhours_pro.views.reminders.timeBasedReminders
