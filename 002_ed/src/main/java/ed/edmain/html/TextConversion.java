package ed.edmain.html;

public class TextConversion
{
   public static String replaceEDtoJS(String s)
   {
      // replace int with let: for(let i=...
      s = s.replaceAll("(\\s*for\\s*\\(\\s*)(int)(\\s*)", "$1let$3");

      // this.arr = [ "string1", "string2"  ];
      s =  s.replaceAll("(?m)(?<=^|;)(\\s*)(String\\[\\])\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*new\\s+String\\[\\]\\s*\\{(.*?)\\}\\s*;", "$1this.$3 = [ $4 ];");

      //  this.mylist = [ element1, element2 ];
      s =  s.replaceAll("(?m)(?<=^|;)(\\s*)(?:Array)?List<[^>]+>\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*Arrays.asList\\((.*?)\\)\\s*;", "$1this.$2 = [$3];"); // for List<Integer> mylist = Arrays.asList(..)

      // put list, arraylist, hashmap, etc declarations in a constructor of Globals so they are accessible by other functions:
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)(?:Array)?List<[^>]+>\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*new\\s+ArrayList<[^>]+>\\(\\)\\s*;", "$1this.$2 = [];");
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)(?:Hash|LinkedHash)?Map<[^>]+>\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*new\\s+(?:Hash|LinkedHash)?Map<[^>]+>\\(\\)\\s*;", "$1this.$2 = new Map();");
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)(?:Hash|LinkedHash)?Map<[^>]+>\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*([a-z]+[^ ]*\\s*;)", "$1this.$2 = $3");

      // put Hashtable declarations in a constructor of Globals so they are accessible by other functions:
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)Hashtable<[^>]+>\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*new +Hashtable<[^>]+>\\(\\)\\s*;", "$1this.$2 = new Map();");
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)Hashtable<[^>]+>\\s+([a-z]+[A-Za-z_0-9]*)\\s*=\\s*([a-z]+[^ ]*\\s*;)", "$1this.$2 = $3");

      // put Array declarations in a constructor of Globals so they are accessible by other functions:
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)[A-Z]+[A-Za-z_0-9]*\\[\\] +([a-z]+[A-Za-z_0-9]*)\\s*=\\s*new\\s+[A-Z]+[A-Za-z_0-9]*\\[([^\\]]*)\\]\\s*;", "$1this.$2 = Array($3);"); // for Type[] name = new Type[10]
      s = s.replaceAll("(?m)(?<=^|;)(\\s*).+\\[\\]\\s+([a-z]+[A-Za-z_0-9]*)\\s*;", "$1this.$2 = Array();"); // if no size is passed
      s = s.replaceAll("(?m)(?<=^|;)(\\s*).+\\[\\]\\s+([a-z]+[A-Za-z_0-9]*)\\s*=([^;]+);", "$1this.$2 = $3;"); // if initialized. for String[] arr = new String[]...;
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)(this\\.[a-z]+[A-Za-z_0-9\\.]*)\\s*=\\s*new\\s+.+\\s*\\[([^\\]]+)\\]\\s*;", "$1$2 = Array($3);"); // if this.xxx

      // declarations & initializations put into a constructor
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)((?:Hash|LinkedHash)?Map<[^>]+>|(?:Array)?List<[^>]+>)\\s+([a-z]+[A-Za-z_0-9]*)\\s*;", "$1this.$3 = Array();");    // List<Integer> l;  or Map<String, Integer> arr;
      s = s.replaceAll("(?m)(?<=^|;)(\\s*)([A-Z]+[A-Za-z_0-9]*|Table|char|double|int|long|String|boolean|Color|(?:Hash|LinkedHash)?Map<[^>]+>|(?:Array)?List<[^>]+>)\\s+([a-z]+[A-Za-z_0-9]*)\\s*((=\\s*)|(;))", "$1this.$3$4");

      // replace any (int), (double) or (long) cast with nothing
      s = s.replaceAll("(\\(int\\))|\\(double\\)|\\(long\\)", "");

      return s;
   }
}
