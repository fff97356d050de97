-- A game's main.lua: lists the installed Cydenia games and schedules a reminder.
print("Packages: " .. tostring(cydeniaLib.Packages("get")))

local notifications = require "plugin.cydenia.notifications_v2"
local id = notifications.schedule_notification{ delay = 3600, text = "Your pets miss you!", title = "Pet clinic" }
print("Scheduled notification: " .. tostring(id))
print("Notifications: " .. tostring(notifications.get_notifications_data{}))
