/** 
  Contains the menu item strings and instructions. 
*/
public class Strings
{
/** 
  All of the texts shown by the game: menu items, labels, messages
  and the game's instructions.
*/
  static final String[] messages = {
    "new game", "options", "high score", "about", "exit", 
    "preparing time", "level", "level score", "total score", 
    "back", "select", "send",
    "vibra", "music", "skill", "kiddy", "youngster", "killer", "sending", 
    "paused", "continue", "game over",
    "Enter name", 
    "real snow fight is starting rigth now! do not hesitate and shoot down everything that stays in your way - with your snow ball. you have got a little advantage to your enemy - so build barriers to protect yourself or construct the catapult which you can use as your helping hand. use key 5 <joystick> + key left or right <4,6 or joystick> for selecting the type of barrier you want to build. use the key down <8> for canceling the selection. after the time for preparation is off the fight begins. use the keys left, right, up or down <2,4,6,8 or joystick> for moving on the battlefield. use key 5 to throw snowball. you can compete with other players by sending your hiscore to www.games.example!", 
    "next", "play", "you winner", "hi-graphics", "change skill", "to more levels",
    "Send successfully!\nAnswer: ", "Send failed!"
  };
  
  // The language code.
  static final String language = "EN";
}
