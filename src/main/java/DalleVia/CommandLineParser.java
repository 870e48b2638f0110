/*
 * Matches command-line words against an OptionSet and returns the options seen, in order. Each
 * call first resets every option, then scans left to right. A bare word goes to the option
 * registered under the empty name, a dashed word must name a registered option, and an option
 * taking an argument may consume the next word. Afterwards every required option must hold at
 * least one value.
 */
package DalleVia;

public class CommandLineParser {

  private ParsedArguments parsedArgs;
  private OptionSet options;

  public ParsedArguments parse(OptionSet options, String[] args) throws TdsIoException
  {
    for (CommandOption option : options.getOptions()) {
      option.reset();
    }

    this.options = options;

    parsedArgs = new ParsedArguments();

    if (args == null)
    {
      // A null array is treated as no arguments, so only the required-option check can fail.
      args = new String[0];
    }

    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      CommandOption opt;

      if (!arg.startsWith("--") && !arg.startsWith("-")) // process unnamed option
      {
        if (!options.hasOption(""))
        {
          String errMsg = StringUtil.format(ParserMessages.UNRECOGNIZED_OPTION, new String[]{arg});
          throw new TdsIoException("CommandLineParser", errMsg);
        }

        opt = this.options.getOption("");
        opt.addValue(ArgumentValue.of(arg));
        this.parsedArgs.add(opt);
      }
      else
      {
        String argName = arg;

        if (!options.hasOption(argName))
        {
          String errMsg = StringUtil.format(ParserMessages.UNRECOGNIZED_OPTION, new String[]{argName});
          throw new TdsIoException("CommandLineParser", errMsg);
        }

        opt = this.options.getOption(argName);

        if (opt.hasArgument())
        {
          String val = i < args.length - 1 ? args[i + 1] : null;

          // The next word becomes the value unless it starts with a dash and also names a
          // registered option; for example "-o -5" gives -o the value -5 when -5 is not
          // registered.
          if (val != null && (!val.startsWith("--") && !val.startsWith("-") || !options.hasOption(val)))
          {
            opt.addValue(ArgumentValue.of(val));
            i++;
          }
          else if (!opt.isArgumentOptional())
          {
            String errMsg = StringUtil.format(ParserMessages.MISSING_VALUE, new String[]{argName});
            throw new TdsIoException("CommandLineParser", errMsg);
          }
        }

        this.parsedArgs.add(opt);
      }
    }

    for (CommandOption opt : this.options.getOptions()) {
      if (opt.isRequired() && 0 == opt.getValues().size()) {
        String errMsg = StringUtil.format(ParserMessages.MISSING_VALUE, new String[]{opt.getName()});
        throw new TdsIoException("CommandLineParser", errMsg);
      }
    }

    return parsedArgs;
  }

}
